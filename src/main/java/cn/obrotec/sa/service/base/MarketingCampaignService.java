/*
 * Manages marketing campaign records through a lazily created singleton holding the campaign DAO
 * from App's DaoSession. Apart from plain load, query, save and delete forwarding, it offers three
 * lookups: by name, by id and for the default campaign. Each lookup is built with the DAO's query
 * builder and returns the first match or null.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.MarketingCampaignDao;

import java.util.List;

/**
 * 客户来源管理
 *
 */
public class MarketingCampaignService {
    private static MarketingCampaignService instance;
    private DaoSession mDaoSession;
    private MarketingCampaignDao marketingCampaignDao;

    private MarketingCampaignService() {
    }

    public static MarketingCampaignService getInstance() {
        if (instance == null) {
            instance = new MarketingCampaignService();
            instance.mDaoSession = App.getDaoSession();
            instance.marketingCampaignDao = instance.mDaoSession.getMarketingCampaignDao();
        }
        return instance;
    }

    public MarketingCampaign load(String id) {
        return marketingCampaignDao.load(id);
    }

    public List<MarketingCampaign> loadAll() {
        return marketingCampaignDao.loadAll();
    }

    public List<MarketingCampaign> query(String where, String... params) {
        return marketingCampaignDao.queryRaw(where, params);
    }

    public long save(MarketingCampaign marketingCampaign) {
        return this.marketingCampaignDao.insertOrReplace(marketingCampaign);
    }

    public void saveLists(final List<MarketingCampaign> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        marketingCampaignDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    MarketingCampaign marketingCampaign = list.get(i);
                    marketingCampaignDao.insertOrReplace(marketingCampaign);
                }
            }
        });
    }

    public void deleteAll() {
        marketingCampaignDao.deleteAll();
    }

    public void delete(String id) {
        marketingCampaignDao.deleteByKey(id);
    }

    public void delete(MarketingCampaign marketingCampaign) {
        marketingCampaignDao.delete(marketingCampaign);
    }

    /**
     * 根据名称查询
     */
    public MarketingCampaign getByName(String name)
    {
        List<MarketingCampaign> list = marketingCampaignDao.queryBuilder()
                .where(MarketingCampaignDao.Properties.Name.eq(name))
                .list();
        // An empty result gives null. When several rows share the name, the first one returned is
        // used, since no ordering is set.
        return (list!=null&&list.size()>0)?list.get(0):null;
    }

    /**
     * Looks up by the Id property through a query instead of load, giving the first matching row
     * or null when there is none.
     */
    public MarketingCampaign getById(String Id)
    {
        List<MarketingCampaign> list = marketingCampaignDao.queryBuilder()
                .where(MarketingCampaignDao.Properties.Id.eq(Id))
                .list();
        return (list!=null&&list.size()>0)?list.get(0):null;

    }


    /**
     * Picks the first row whose IsDefault flag equals true. If none is flagged it returns null,
     * and if several are, which one comes first is up to the database.
     */
    public MarketingCampaign getDefault()
    {
        List<MarketingCampaign> list = marketingCampaignDao.queryBuilder()
                .where(MarketingCampaignDao.Properties.IsDefault.eq(true))
                .list();
        return (list!=null&&list.size()>0)?list.get(0):null;
    }


}

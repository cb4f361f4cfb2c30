package cn.obrotec.sa.remote;

import java.util.Date;
import java.util.List;

/**
 * A list reply: one page of items, the total count and the server time of the query.
 */
public class Page<T> {
    private List<T> data;
    private Long total;
    private Long totalCount;
    private Date time;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public Date getTime() {
        return time;
    }
}

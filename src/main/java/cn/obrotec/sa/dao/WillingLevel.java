package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "WILLING_LEVEL".
 */
public class WillingLevel {

    private String id;
    private String name;
    private String day;

    public WillingLevel() {
    }

    public WillingLevel(String id, String name, String day) {
        this.id = id;
        this.name = name;
        this.day = day;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

}

package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "AGE_GROUP".
 */
public class AgeGroup {

    private String id;
    private String name;

    public AgeGroup() {
    }

    public AgeGroup(String id, String name) {
        this.id = id;
        this.name = name;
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

}

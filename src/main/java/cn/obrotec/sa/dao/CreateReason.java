package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "CREATE_REASON".
 */
public class CreateReason {

    private String id;
    private String name;

    public CreateReason() {
    }

    public CreateReason(String id, String name) {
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

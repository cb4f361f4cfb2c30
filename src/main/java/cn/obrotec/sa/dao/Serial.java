package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "SERIAL".
 */
public class Serial {

    private String id;
    private String name;
    private String brand;
    private String icon;

    public Serial() {
    }

    public Serial(String id, String name, String brand, String icon) {
        this.id = id;
        this.name = name;
        this.brand = brand;
        this.icon = icon;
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

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}

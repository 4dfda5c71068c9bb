/*
 * Describes one shelf with the same eleven string fields as Rack: name, type, bar code, item,
 * description, manufactured, vendor name, issue number, cLEICode, bOM and location. The plain
 * getters and setters hold the values. getBom, getCleiCode, setBom and setCleiCode forward to the
 * upper-case accessors, so both spellings reach a single field. toString lists all eleven values
 * labelled by field name.
 */
package com.huawei.idcservice.entity;

public class Shelf {
    private String name;

    private String type;
    private String barCode;
    private String item;
    private String description;
    private String manufactured;
    private String vendorName;
    private String issueNumber;
    /**
     * Accessors for these two fields come in two spellings: getCLEICode and getBOM read them
     * directly, and getCleiCode and getBom forward to those.
     */
    private String cLEICode;
    private String bOM;
    private String location;

    public String getBarCode() {
        return barCode;
    }

    public String getDescription() {
        return description;
    }

    public String getIssueNumber() {
        return issueNumber;
    }

    public String getItem() {
        return item;
    }

    public String getLocation() {
        return location;
    }

    public String getManufactured() {
        return manufactured;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getBOM() {
        return bOM;
    }

    public String getCLEICode() {
        return cLEICode;
    }

    @Override
    public String toString() {
        return "Shelf [name=" + name + ", type=" + type + ", barCode=" + barCode + ", item=" + item
                + ", description=" + description + ", manufactured=" + manufactured + ", vendorName=" + vendorName
                + ", issueNumber=" + issueNumber + ", cLEICode=" + cLEICode + ", bOM=" + bOM + ", location=" + location
                + "]";
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIssueNumber(String issueNumber) {
        this.issueNumber = issueNumber;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setManufactured(String manufactured) {
        this.manufactured = manufactured;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setBOM(String bOM) {
        this.bOM = bOM;
    }

    public void setCLEICode(String cLEICode) {
        this.cLEICode = cLEICode;
    }

    /**
     * Returns the same string as getBOM; no separate field stands behind it.
     */
    public String getBom() {
        return getBOM();
    }

    public String getCleiCode() {
        return getCLEICode();
    }

    /**
     * Forwards to setBOM. For example, setBom("B1") then setBOM("B2") leaves getBom returning
     * "B2".
     */
    public void setBom(String bom) {
        setBOM(bom);
    }

    /**
     * Forwards to setCLEICode, so whichever of the pair runs last decides both getters.
     */
    public void setCleiCode(String cleiCode) {
        setCLEICode(cleiCode);
    }
}

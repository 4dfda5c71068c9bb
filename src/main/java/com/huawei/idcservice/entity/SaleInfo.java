/*
 * Describes one license sale entry as seven strings: name, item, description, start date, end
 * date, licSaleDim and licSaled. Each has a licSale-prefixed getter and setter plus a short alias
 * pair that forwards to it, so both names share one field. Dates stay as text: nothing parses them
 * or checks that the start comes before the end. toString prints all seven values under their
 * field names.
 */
package com.huawei.idcservice.entity;

public class SaleInfo {
    private String licSaleName;
    private String licSaleItem;
    private String licSaleDesp;
    private String licSaleStartDate;
    private String licSaleEndDate;
    private String licSaleDim;
    private String licSaled;

    public String getLicSaleDesp() {
        return licSaleDesp;
    }

    public String getLicSaleDim() {
        return licSaleDim;
    }

    public String getLicSaleEndDate() {
        return licSaleEndDate;
    }

    public String getLicSaleItem() {
        return licSaleItem;
    }

    public String getLicSaleName() {
        return licSaleName;
    }

    public String getLicSaleStartDate() {
        return licSaleStartDate;
    }

    public String getLicSaled() {
        return licSaled;
    }

    @Override
    public String toString() {
        return "SaleInfo [licSaleName=" + licSaleName + ", licSaleItem=" + licSaleItem + ", licSaleDesp=" + licSaleDesp
                + ", licSaleStartDate=" + licSaleStartDate + ", licSaleEndDate=" + licSaleEndDate
                + ", licSaleDim=" + licSaleDim + ", licSaled=" + licSaled + "]";
    }

    public void setLicSaleDesp(String licSaleDesp) {
        this.licSaleDesp = licSaleDesp;
    }

    public void setLicSaleDim(String licSaleDim) {
        this.licSaleDim = licSaleDim;
    }

    /**
     * Stored as given; an end date earlier than the start date is not rejected.
     */
    public void setLicSaleEndDate(String licSaleEndDate) {
        this.licSaleEndDate = licSaleEndDate;
    }

    public void setLicSaleItem(String licSaleItem) {
        this.licSaleItem = licSaleItem;
    }

    public void setLicSaleName(String licSaleName) {
        this.licSaleName = licSaleName;
    }

    public void setLicSaleStartDate(String licSaleStartDate) {
        this.licSaleStartDate = licSaleStartDate;
    }

    public void setLicSaled(String licSaled) {
        this.licSaled = licSaled;
    }

    /**
     * From here on come the aliases. Each short name drops the licSale prefix (getEndDate goes to
     * getLicSaleEndDate), except getSaled, which maps to getLicSaled.
     */
    public String getEndDate() {
        return getLicSaleEndDate();
    }

    public String getSaleDesp() {
        return getLicSaleDesp();
    }

    public String getSaleDim() {
        return getLicSaleDim();
    }

    public String getSaleItem() {
        return getLicSaleItem();
    }

    public String getSaleName() {
        return getLicSaleName();
    }

    public String getSaled() {
        return getLicSaled();
    }

    public String getStartDate() {
        return getLicSaleStartDate();
    }

    /**
     * setEndDate and setLicSaleEndDate can be used in place of each other; a later call of either
     * replaces the earlier value.
     */
    public void setEndDate(String endDate) {
        setLicSaleEndDate(endDate);
    }

    public void setSaleDesp(String saleDesp) {
        setLicSaleDesp(saleDesp);
    }

    public void setSaleDim(String saleDim) {
        setLicSaleDim(saleDim);
    }

    public void setSaleItem(String saleItem) {
        setLicSaleItem(saleItem);
    }

    public void setSaleName(String saleName) {
        setLicSaleName(saleName);
    }

    /**
     * Forwards to setLicSaled, so getSaled and getLicSaled both return this value.
     */
    public void setSaled(String saled) {
        setLicSaled(saled);
    }

    public void setStartDate(String startDate) {
        setLicSaleStartDate(startDate);
    }
}

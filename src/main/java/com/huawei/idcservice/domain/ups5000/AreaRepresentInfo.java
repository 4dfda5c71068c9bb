/*
 * Holds a two-level tree of string records and does no parsing or checking of its own. The root
 * wraps an array of AreaRepresent entries. Each entry carries thirteen string fields and a list of
 * IDataRepModelListBean children with the same thirteen fields. The children's own list is
 * untyped, so only the top two levels have a declared element type. All three classes implement
 * Serializable, so Java serialization of the tree succeeds only when every runtime list and list
 * element is serializable too.
 */
package com.huawei.idcservice.domain.ups5000;

import java.io.Serializable;
import java.util.List;

/**
 * The root adds nothing beyond the array, so an empty array and a null array are both possible
 * states for readers to expect.
 */
public class AreaRepresentInfo implements Serializable {

    /**
     * Stays null until setAreaRepresent is called; nothing here creates or sizes the array.
     */
    private AreaRepresent[] areaRepresent;

    /**
     * Returns the stored array itself, so writing into its slots changes this object's content.
     */
    public AreaRepresent[] getAreaRepresent() {
        return areaRepresent;
    }

    /**
     * Keeps the caller's array reference without copying it, so later changes the caller makes to
     * that array show through getAreaRepresent.
     */
    public void setAreaRepresent(AreaRepresent[] areaRepresent) {
        this.areaRepresent = areaRepresent;
    }

    /**
     * One top-level entry, whose accessors only store and return values. Every field,
     * lastupdatedate and syncdate included, is kept as a raw string, so any format check or
     * conversion is left to the code that reads it.
     */
    public static class AreaRepresent implements Serializable {
        /**
         * Each of these thirteen fields starts as null and changes only through its own setter.
         */
        private String geoorgtype;
        private String hwhaepaging;
        private String lastupdatedate;
        private String organizationcode;
        private String organizationid;
        private String organizationnamecn;
        private String organizationnameen;
        private String parentorgcode;
        private String parentorgid;
        private String parenttype;
        private String publicflag;
        private String rr;
        private String syncdate;
        /**
         * Typed child list that stays null until setiDataRepModelList is called; no default empty
         * list is created.
         */
        private List<IDataRepModelListBean> iDataRepModelList;

        public String getGeoorgtype() {
            return geoorgtype;
        }

        public void setGeoorgtype(String geoorgtype) {
            this.geoorgtype = geoorgtype;
        }

        public String getHwhaepaging() {
            return hwhaepaging;
        }

        public void setHwhaepaging(String hwhaepaging) {
            this.hwhaepaging = hwhaepaging;
        }

        public String getLastupdatedate() {
            return lastupdatedate;
        }

        public void setLastupdatedate(String lastupdatedate) {
            this.lastupdatedate = lastupdatedate;
        }

        public String getOrganizationcode() {
            return organizationcode;
        }

        public void setOrganizationcode(String organizationcode) {
            this.organizationcode = organizationcode;
        }

        public String getOrganizationid() {
            return organizationid;
        }

        public void setOrganizationid(String organizationid) {
            this.organizationid = organizationid;
        }

        public String getOrganizationnamecn() {
            return organizationnamecn;
        }

        public void setOrganizationnamecn(String organizationnamecn) {
            this.organizationnamecn = organizationnamecn;
        }

        public String getOrganizationnameen() {
            return organizationnameen;
        }

        public void setOrganizationnameen(String organizationnameen) {
            this.organizationnameen = organizationnameen;
        }

        public String getParentorgcode() {
            return parentorgcode;
        }

        public void setParentorgcode(String parentorgcode) {
            this.parentorgcode = parentorgcode;
        }

        public String getParentorgid() {
            return parentorgid;
        }

        public void setParentorgid(String parentorgid) {
            this.parentorgid = parentorgid;
        }

        public String getParenttype() {
            return parenttype;
        }

        public void setParenttype(String parenttype) {
            this.parenttype = parenttype;
        }

        public String getPublicflag() {
            return publicflag;
        }

        public void setPublicflag(String publicflag) {
            this.publicflag = publicflag;
        }

        public String getRr() {
            return rr;
        }

        public void setRr(String rr) {
            this.rr = rr;
        }

        public String getSyncdate() {
            return syncdate;
        }

        public void setSyncdate(String syncdate) {
            this.syncdate = syncdate;
        }

        /**
         * Returns the stored list itself, not a copy, so adding to it changes this entry's
         * children.
         */
        public List<IDataRepModelListBean> getiDataRepModelList() {
            return iDataRepModelList;
        }

        /**
         * Stores the caller's list reference as given, so the caller and this entry share one
         * list.
         */
        public void setiDataRepModelList(List<IDataRepModelListBean> iDataRepModelList) {
            this.iDataRepModelList = iDataRepModelList;
        }

        /**
         * Second-level entry with the same string fields as AreaRepresent. It is not a subclass of
         * AreaRepresent, so code that handles both levels must treat them as separate types.
         */
        public static class IDataRepModelListBean implements Serializable {
            private String geoorgtype;
            private String hwhaepaging;
            private String lastupdatedate;
            private String organizationcode;
            private String organizationid;
            private String organizationnamecn;
            private String organizationnameen;
            private String parentorgcode;
            private String parentorgid;
            private String parenttype;
            private String publicflag;
            private String rr;
            private String syncdate;
            /**
             * Declared as List<?>, so reads give Object elements that callers must cast
             * themselves; levels below this one have no type here.
             */
            private List<?> iDataRepModelList;

            public String getGeoorgtype() {
                return geoorgtype;
            }

            public void setGeoorgtype(String geoorgtype) {
                this.geoorgtype = geoorgtype;
            }

            public String getHwhaepaging() {
                return hwhaepaging;
            }

            public void setHwhaepaging(String hwhaepaging) {
                this.hwhaepaging = hwhaepaging;
            }

            public String getLastupdatedate() {
                return lastupdatedate;
            }

            public void setLastupdatedate(String lastupdatedate) {
                this.lastupdatedate = lastupdatedate;
            }

            public String getOrganizationcode() {
                return organizationcode;
            }

            public void setOrganizationcode(String organizationcode) {
                this.organizationcode = organizationcode;
            }

            public String getOrganizationid() {
                return organizationid;
            }

            public void setOrganizationid(String organizationid) {
                this.organizationid = organizationid;
            }

            public String getOrganizationnamecn() {
                return organizationnamecn;
            }

            public void setOrganizationnamecn(String organizationnamecn) {
                this.organizationnamecn = organizationnamecn;
            }

            public String getOrganizationnameen() {
                return organizationnameen;
            }

            public void setOrganizationnameen(String organizationnameen) {
                this.organizationnameen = organizationnameen;
            }

            public String getParentorgcode() {
                return parentorgcode;
            }

            public void setParentorgcode(String parentorgcode) {
                this.parentorgcode = parentorgcode;
            }

            public String getParentorgid() {
                return parentorgid;
            }

            public void setParentorgid(String parentorgid) {
                this.parentorgid = parentorgid;
            }

            public String getParenttype() {
                return parenttype;
            }

            public void setParenttype(String parenttype) {
                this.parenttype = parenttype;
            }

            public String getPublicflag() {
                return publicflag;
            }

            public void setPublicflag(String publicflag) {
                this.publicflag = publicflag;
            }

            public String getRr() {
                return rr;
            }

            public void setRr(String rr) {
                this.rr = rr;
            }

            public String getSyncdate() {
                return syncdate;
            }

            public void setSyncdate(String syncdate) {
                this.syncdate = syncdate;
            }

            /**
             * Same sharing as the upper level: the stored list is returned as is.
             */
            public List<?> getiDataRepModelList() {
                return iDataRepModelList;
            }

            /**
             * Accepts a list of any element type, and nothing checks what the elements are.
             */
            public void setiDataRepModelList(List<?> iDataRepModelList) {
                this.iDataRepModelList = iDataRepModelList;
            }
        }
    }
}

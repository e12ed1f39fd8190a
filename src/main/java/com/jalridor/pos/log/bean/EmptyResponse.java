/*
 * Holds a status string, a success flag and a list of ModelEntity items, each a set of three
 * strings, exposed only through plain getters and setters with no checks or defaults.
 */
package com.jalridor.pos.log.bean;

import java.util.List;

public class EmptyResponse {
    private String status;
    /**
     * Read by isSuccess() and written by setSuccess(), so the accessors drop the "is" prefix of
     * the field.
     */
    private boolean isSuccess;
    private List<ModelEntity> items;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public List<ModelEntity> getItems() {
        return items;
    }

    public void setItems(List<ModelEntity> items) {
        this.items = items;
    }


    /**
     * A non-static inner class, so creating a ModelEntity in Java code needs an enclosing
     * EmptyResponse instance.
     */
    public class ModelEntity {
        private String modename;
        private String modetype;
        private String domainname;

        public String getModename() {
            return modename;
        }

        public void setModename(String modename) {
            this.modename = modename;
        }

        public String getModetype() {
            return modetype;
        }

        public void setModetype(String modetype) {
            this.modetype = modetype;
        }

        public String getDomainname() {
            return domainname;
        }

        public void setDomainname(String domainname) {
            this.domainname = domainname;
        }
    }
}

/*
 * Holds a list of PtbRecord entries with a status and a total, both strings; the list stays null
 * until setList runs.
 */
package com.weldatra.paysdk.bean;

import java.util.List;

public class PtbRecordList {
    private String status;
    private String total;
    private List<PtbRecord> list;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<PtbRecord> getList() {
        return list;
    }

    public void setList(List<PtbRecord> list) {
        this.list = list;
    }
}

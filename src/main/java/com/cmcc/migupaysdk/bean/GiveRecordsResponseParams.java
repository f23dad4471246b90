/*
 * Public-field holder for one page of gift records, with paging values and the list of
 * PresentDetailItem entries.
 */
package com.cmcc.migupaysdk.bean;

import java.util.List;

public class GiveRecordsResponseParams {
    public String code;
    public String message;
    public String has_next_page;
    public String page_no;
    public String page_size;
    public String startTime;
    public String endTime;
    public String digestAlg;
    public String passid;
    public List<PresentDetailItem> PresentDetail;
}

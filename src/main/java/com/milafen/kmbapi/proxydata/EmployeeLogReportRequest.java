/*
 * Holds the inputs of a log report request: a begin and end date, an email address, and a flag
 * marking the request as Canadian. The setters do no checks, so either date may be null, or the
 * begin date may fall after the end date.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;

public class EmployeeLogReportRequest extends ProxyBase {
    
    private Date beginDate;
    private boolean isCanadianRequest;
    private String email;
    private Date endDate;
    
    public final Date getBeginDate()
    {
        return beginDate;
    }

    public final boolean isCanadianRequest()
    {
        return isCanadianRequest;
    }
    
    public final String getEmail()
    {
        return email;
    }
    
    public final Date getEndDate()
    {
        return endDate;
    }

    public final void setBeginDate(Date value)
    {
        beginDate = value;
    }
    
    public final void setCanadianRequest(boolean value)
    {
        isCanadianRequest = value;
    }
    
    public final void setEmail(String value)
    {
        email = value;
    }
    
    public final void setEndDate(Date value)
    {
        endDate = value;
    }

}

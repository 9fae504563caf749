/*
 * Holds a status reply as four strings: a Miralin status, a general status, an English message and
 * a French message, each with a plain getter and setter and no parsing of its own.
 */
package miralin.com.miralin.OldOdoservicesAPI.Models_OldApi;

public class MobileStatus_OldApi
{
    /**
     * Each field starts as an empty string, so the getters return "" rather than null until a
     * setter is given null.
     */
    private String MiralinStatus = "";
    private String Status = "";
    private String MessageEn = "";
    private String MessageFr = "";

    public String getMiralinStatus()
    {
        return MiralinStatus;
    }

    public void setMiralinStatus(String miralinStatus)
    {
        MiralinStatus = miralinStatus;
    }

    public String getStatus()
    {
        return Status;
    }

    public void setStatus(String status)
    {
        Status = status;
    }

    public String getMessageEn()
    {
        return MessageEn;
    }

    public void setMessageEn(String messageEn)
    {
        MessageEn = messageEn;
    }

    public String getMessageFr()
    {
        return MessageFr;
    }

    public void setMessageFr(String messageFr)
    {
        MessageFr = messageFr;
    }
}

package com.zallador.tamino.api.dom;

import java.util.Date;

/**
 * Interface for HTTP-Header info
 */
public interface TaminoResultInfo {

    /**
     * Returns the last modified date of an object
     * @return Date
     */
    public Date getLastModified();

    /**
     * Getter for object's Tamino's version
     * @return String
     */
    public String getVersion();

    /**
     * Getter for object's content type.
     * @return String
     */
    public String getContentType();

    /**
     * Getter for object's Tamino-server.
     * @return String
     */
    public String getServer();


    /**
     * Getter for object's response code.
     * @return int
     */
    public int getResponseCode();

    /**
     * Getter for object's ino id
     * @return String
     */
    public String getInoId();

}

/*
 * Describes a serializable downloadable item: id, name, download, logo, forum and detail URLs, and
 * online-game flag.
 */
package com.garvezo.openx.manager;

import java.io.Serializable;

public interface Downloadable extends Serializable
{

    String getId();

    String getName();

    String getDownloadUrl();

    String getLogoSrc();

    String getForumUrl();

    String getDetailUrl();

    boolean isOnlineGame();

}

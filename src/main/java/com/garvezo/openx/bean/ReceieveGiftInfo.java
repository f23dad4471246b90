package com.garvezo.openx.bean;

/**
 * The claimed-gift record GameDetailsFragment keeps (mReceInfos); the claim answers themselves
 * arrive as GiftInfo.
 */
public class ReceieveGiftInfo {
}

package com.torronor.entity;

/**
 * 
 * 广告SDK entity
 * 
 */
public class AdSDK {
}

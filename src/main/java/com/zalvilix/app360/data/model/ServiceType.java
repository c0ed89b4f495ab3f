/*
 * Service entries; ModelItem.getServiceItems uses ten of them and stores their ordinal, so
 * declaration order sets flagId.
 */
package com.zalvilix.app360.data.model;

/**
 * 服务列表项类型
 *
 */
public enum ServiceType {
SERVICE_ZHANGHAO,
SERVICE_YUJING,
SERVICE_MESSAGE,
SERVICE_ZIXUN,
SERVICE_UPDATE,
SERVICE_BAODIAN,
SERVICE_STORE,
SERVICE_SOS,
SERVICE_SURVEY,
SERVICE_SETTINGS,
SERVICE_FEEDBACK,
SERVICE_REPORT,
SERVICE_BLOOD_PRESSURE,
SERVICE_BLOOD_BLE,
}

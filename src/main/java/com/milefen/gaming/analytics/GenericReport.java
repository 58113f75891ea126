package com.milefen.gaming.analytics;

/**
 * 一般的上报数据时使用
 */

public class GenericReport extends ReportRequest<Object> {

}

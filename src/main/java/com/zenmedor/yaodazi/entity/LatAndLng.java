package com.zenmedor.yaodazi.entity;

/**
 * 地理编码结果中的经纬度
 */
public class LatAndLng {
}

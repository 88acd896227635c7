package com.up72.ftfx.model;

/**
 * 首页案例
 */
public class CaseModel extends BannerModel {
}

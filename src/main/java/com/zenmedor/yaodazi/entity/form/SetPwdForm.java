package com.zenmedor.yaodazi.entity.form;

/**
 * 设置密码表单
 */
public class SetPwdForm {
}

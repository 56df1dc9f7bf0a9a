/*
 * Maps outcomes of license handling to integer codes. index turns an integer back into its
 * constant by scanning values() in declaration order. indexValue wraps that lookup to return the
 * constant's name as text, with an empty string when no constant matches. Each code is fixed by
 * the constructor call but can be changed at run time through setCode.
 */
package com.melnetix.commons.license.bean.response;

public enum  ResultCodeEnum {
    /**
     * 正常返回信息
     */
    SUCCESS(200),
    /**
     * 正常返回信息，但是授权即将到期
     */
    NEAR_EXPIRED(201),
    EXPIRED_LESSBUFDAY(202),
    /**
     * TongWeb的实例个数达到了授权中心配置的限制个数
     */
    INSTANCE_CLOSE_LIMIT(203),
    /**
     * 响应签名错误
     */
    SIGN_ERROR(300),
    /**
     * 未找到请求地址Class
     */
    CLASS_NOT_FOUND(301),
    /**
     * parameter cannot be empty 参数不能为空
     */
    VALIDATE_PIPELINE_EMPTY(302),
    /**
     * 参数错误
     */
    RPC_PARAMS_ERROR(303),
    /**
     * 没有权限
     */
    PERMISSION_ERROR(304),
    /**
     * 登录错误
     */
    LOGIN_ERROR(305),
    /**
     * 请求参数中的时间戳超过有效期间
     */
    TIME_OUT(400),
    /**
     * 已过授权到期时间
     */
    LICENSE_EXPIRED(500),
    /**
     * 服务器未准备好
     */
    SERVER_NOT_READY(501),
    /**
     * 异常
     */
    EXCEPTION(502),
    /**
     * 版本不匹配
     */
    EDITION_NO_MATCH(503),
    /**
     * 该授权验证失败，当前时间早于授权创建时间
     */
    CURRENT_TIME_BEFORE_CREATE(504),
    /**
     * 当前硬件ID和授权中配置的不一致
     */
    HARDWARE_ID_NO_MATCH(505),
    /**
     * 从请求参数中获取不到当前主机的IP地址
     */
    GET_MELNETIX_IP_ERROR(506),
    /**
     * 解析授权中心配置的IP配置错误
     */
    INVALID_IP_CONFIG(507),
    /**
     * IP不匹配
     */
    IP_NO_MATCH(508),
    /**
     * 客户名称不匹配
     */
    CUSTOMER_NO_MATCH(509),
    /**
     * 授权项目中未找到与该TongWeb对应的项目配置
     */
    PROJECTNAME_NO_MATCH(510),
    /**
     * 该TongWeb实例个数到了限制个数
     */
    INSTANCE_MORE_THAN_LIMIT(511),
    /**
     * 授权中心中找不到对应的授权
     */
    LICENSE_NOT_FOUND(512),
    /**
     * token已经验证完毕，不能再次请求校验接口
     */
    TOKEN_ALREADY_VALIDATE_DONE(513),
    /**
     * 授权中心中找不到对应的token
     */
    TOKEN_NOT_FOUND(514),
    /**
     * 客户端ID不可以为空
     */
    CLIENT_ID_NOT_FOUND(515),
    /**
     * 服务器MAC地址不匹配
     */
    MAC_ADDRESS_NO_MATCH(516),
    /**
     * 密码验证次数已经超过限制
     */
    PASSWORD_IS_OVERLIMIT(517),
    /**
     * 授权中心配置的公钥不正确
     */
    INVALID_PUBLICKEY_CONFIG(518)
    ;
    /**
     * Not final. setCode replaces the value on the single shared constant, so every holder of that
     * constant, and every later index lookup, sees the new code.
     */
    private int code;

    ResultCodeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Linear scan that returns the first constant whose code equals the argument: index(201) gives
     * NEAR_EXPIRED, and index(999) gives null, so callers must check for null. With the codes as
     * declared, no two constants share a value.
     */
    public static ResultCodeEnum index(int code){
        for (ResultCodeEnum value : ResultCodeEnum.values()) {
            if(value.code == code){
                return value;
            }
        }
        return null;
    }

    /**
     * Uses the enum's default toString, which is the constant name because it is not overridden
     * here. indexValue(400) returns "TIME_OUT" and indexValue(0) returns "".
     */
    public static String indexValue(int code){
        ResultCodeEnum result=index(code);
        if(result!=null){
            return result.toString();
        }else{
            return "";
        }
    }
}

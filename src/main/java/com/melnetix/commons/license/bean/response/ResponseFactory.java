package com.melnetix.commons.license.bean.response;

/**
 * Builds the responses of the validators.
 */
public class ResponseFactory {

    public static Response genSuccessResult() {
        return new Response(true, ResultCodeEnum.SUCCESS.getCode(), "success");
    }

    public static Response genErrorCodeResult(ResultCodeEnum code, String message) {
        return new Response(false, code.getCode(), message);
    }

    public static Response genExceptionResult(String message) {
        return new Response(false, ResultCodeEnum.EXCEPTION.getCode(), message);
    }

    /**
     * A passing response that still carries a warning code, such as NEAR_EXPIRED.
     */
    public static Response genSuccessResponse(ResultCodeEnum code, String message) {
        return new Response(true, code.getCode(), message);
    }

    /**
     * Expired, but still usable inside the buffer days.
     */
    public static Response genExpiredLessBuffDay(String message) {
        return new Response(true, ResultCodeEnum.EXPIRED_LESSBUFDAY.getCode(), message);
    }
}

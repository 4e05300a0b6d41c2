/*
 * Pairs the outcome of a redemption attempt with the redeem code it concerns. Each status has its
 * own static factory. Among the factories, notExist is the only one that stores no code, so a
 * result made through them carries a code for every status except NOT_EXIST.
 */
package me.fenrara.redeemplus.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 교환 결과 클래스
 */
public final class RedeemResult {
    
    public enum Status {
        SUCCESS,
        NOT_EXIST,
        EXPIRED,
        USAGE_LIMIT,
        USER_LIMIT,
        ALREADY_REDEEMED
    }
    
    private final Status status;
    private final RedeemCode redeemCode;
    
    public RedeemResult(@NotNull Status status, @Nullable RedeemCode redeemCode) {
        this.status = status;
        this.redeemCode = redeemCode;
    }
    
    @NotNull
    public Status getStatus() {
        return status;
    }
    
    @Nullable
    public RedeemCode getRedeemCode() {
        return redeemCode;
    }
    
    /**
     * Every status other than SUCCESS counts as a failure.
     */
    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }
    
    // 정적 팩토리 메서드
    
    @NotNull
    public static RedeemResult success(@NotNull RedeemCode code) {
        return new RedeemResult(Status.SUCCESS, code);
    }
    
    @NotNull
    public static RedeemResult notExist() {
        return new RedeemResult(Status.NOT_EXIST, null);
    }
    
    @NotNull
    public static RedeemResult expired(@NotNull RedeemCode code) {
        return new RedeemResult(Status.EXPIRED, code);
    }
    
    @NotNull
    public static RedeemResult usageLimit(@NotNull RedeemCode code) {
        return new RedeemResult(Status.USAGE_LIMIT, code);
    }
    
    @NotNull
    public static RedeemResult userLimit(@NotNull RedeemCode code) {
        return new RedeemResult(Status.USER_LIMIT, code);
    }
    
    @NotNull
    public static RedeemResult alreadyRedeemed(@NotNull RedeemCode code) {
        return new RedeemResult(Status.ALREADY_REDEEMED, code);
    }
}

/*
 * Holds the draft settings of a redeem code while it is assembled step by step. The code string is
 * fixed when the session is created, while the expiry, both limits, the reward items and commands
 * and the current step can be changed through setters. The step starts at STEP1_ITEMS and changes
 * only when a caller sets it. startTime is fixed at creation and is the point from which
 * isTimedOut measures.
 */
package me.fenrara.redeemplus.session;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * 생성 마법사 세션
 */
public final class WizardSession {
    
    public enum Step {
        STEP1_ITEMS,
        STEP2_COMMANDS,
        CONFIRMATION
    }
    
    private final String code;
    private long expireAt;
    private int usageLimit;
    private int userLimit;
    private List<ItemStack> items;
    private List<String> commands;
    private Step step;
    private final long startTime;
    
    public WizardSession(@NotNull String code, long expireAt, int usageLimit, int userLimit) {
        this.code = code;
        this.expireAt = expireAt;
        this.usageLimit = usageLimit;
        this.userLimit = userLimit;
        this.items = new ArrayList<>();
        this.commands = new ArrayList<>();
        this.step = Step.STEP1_ITEMS;
        this.startTime = System.currentTimeMillis();
    }
    
    @NotNull
    public String getCode() {
        return code;
    }
    
    public long getExpireAt() {
        return expireAt;
    }
    
    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }
    
    public int getUsageLimit() {
        return usageLimit;
    }
    
    public void setUsageLimit(int usageLimit) {
        this.usageLimit = usageLimit;
    }
    
    public int getUserLimit() {
        return userLimit;
    }
    
    public void setUserLimit(int userLimit) {
        this.userLimit = userLimit;
    }
    
    @NotNull
    public List<ItemStack> getItems() {
        // Returns a new list, but its elements are the same stacks the session holds.
        return new ArrayList<>(items);
    }
    
    public void setItems(@NotNull List<ItemStack> items) {
        this.items = new ArrayList<>();
        // clone하여 저장
        for (ItemStack item : items) {
            if (item != null) {
                this.items.add(item.clone());
            }
        }
    }
    
    @NotNull
    public List<String> getCommands() {
        return new ArrayList<>(commands);
    }
    
    public void setCommands(@NotNull List<String> commands) {
        this.commands = new ArrayList<>(commands);
    }
    
    @NotNull
    public Step getStep() {
        return step;
    }
    
    public void setStep(@NotNull Step step) {
        this.step = step;
    }
    
    public long getStartTime() {
        return startTime;
    }
    
    /**
     * 타임아웃 확인
     */
    public boolean isTimedOut(int timeoutMinutes) {
        // A timeout of zero or less turns the check off.
        if (timeoutMinutes <= 0) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        // The 60L makes the arithmetic use long, so a large minute count cannot overflow int; for
        // example, 5 minutes gives 300000 ms, and the session times out only after more than that
        // has passed.
        return elapsed > (timeoutMinutes * 60L * 1000L);
    }
}

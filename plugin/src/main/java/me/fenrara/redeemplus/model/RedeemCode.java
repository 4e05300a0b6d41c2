/*
 * Holds one redeem code's fixed settings together with its changing usage state: the expiry time,
 * the limit on total uses, the limit on distinct players, and the reward items and commands, plus
 * the running use count and the set of players who have redeemed it. The check methods only read
 * this state. incrementUsage is the only method that adds a player, and setTotalUsage overwrites
 * the count. Every list and set passed in is copied and every item stack is cloned, so later
 * changes made by the caller do not reach the stored code. Builder gathers the same data with
 * defaults and hands it to the full constructor.
 */
package me.fenrara.redeemplus.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * 교환 코드 정보 클래스
 */
public final class RedeemCode {
    
    private final String code;
    /**
     * The value -1 means the code never expires; any other value is compared in isExpired as epoch
     * milliseconds against System.currentTimeMillis.
     */
    private final long expireAt;        // -1 = 무제한
    /**
     * Counts every redemption, including repeat ones by the same player.
     */
    private final int usageLimit;       // -1 = 무제한
    /**
     * Caps how many distinct players may appear in redeemedUsers, not how often each of them
     * redeems.
     */
    private final int userLimit;        // -1 = 무제한
    private final List<ItemStack> rewardItems;
    private final List<String> rewardCommands;
    
    // 런타임 상태
    private int totalUsage;
    /**
     * totalUsage rises on every incrementUsage call, but this set grows only for a player not
     * already in it, so redemptions by A, A and then B give a count of 3 and a set size of 2.
     */
    private final Set<UUID> redeemedUsers;
    
    public RedeemCode(@NotNull String code,
                      long expireAt,
                      int usageLimit,
                      int userLimit,
                      @NotNull List<ItemStack> rewardItems,
                      @NotNull List<String> rewardCommands,
                      int totalUsage,
                      @NotNull Set<UUID> redeemedUsers) {
        this.code = code;
        this.expireAt = expireAt;
        this.usageLimit = usageLimit;
        this.userLimit = userLimit;
        // ItemStack 리스트는 방어적 복사
        this.rewardItems = new ArrayList<>();
        // Null entries are dropped and each stack is cloned, so the stored list never contains
        // null and shares no stack with the caller.
        for (ItemStack item : rewardItems) {
            if (item != null) {
                this.rewardItems.add(item.clone());
            }
        }
        this.rewardCommands = new ArrayList<>(rewardCommands);
        this.totalUsage = totalUsage;
        this.redeemedUsers = new HashSet<>(redeemedUsers);
    }
    
    public RedeemCode(@NotNull String code,
                      long expireAt,
                      int usageLimit,
                      int userLimit,
                      @NotNull List<ItemStack> rewardItems,
                      @NotNull List<String> rewardCommands) {
        // Starts a brand-new code with zero uses and no redeemers.
        this(code, expireAt, usageLimit, userLimit, rewardItems, rewardCommands, 0, new HashSet<>());
    }
    
    @NotNull
    public String getCode() {
        return code;
    }
    
    public long getExpireAt() {
        return expireAt;
    }
    
    public int getUsageLimit() {
        return usageLimit;
    }
    
    public int getUserLimit() {
        return userLimit;
    }
    
    @NotNull
    public List<ItemStack> getRewardItems() {
        // 방어적 복사: clone 유지
        List<ItemStack> copy = new ArrayList<>();
        // Each call returns fresh clones, so editing a returned stack never changes the reward;
        // getRewardItemsView gives read-only access without this cost.
        for (ItemStack item : rewardItems) {
            copy.add(item.clone());
        }
        return copy;
    }
    
    /**
     * 저장용 (clone 없이 view 반환)
     */
    @NotNull
    public List<ItemStack> getRewardItemsView() {
        // The wrapper blocks changes to the list, but its elements are the stored stacks
        // themselves, so changing one of them changes the reward.
        return Collections.unmodifiableList(rewardItems);
    }
    
    @NotNull
    public List<String> getRewardCommands() {
        return Collections.unmodifiableList(rewardCommands);
    }
    
    public int getTotalUsage() {
        return totalUsage;
    }
    
    @NotNull
    public Set<UUID> getRedeemedUsers() {
        return Collections.unmodifiableSet(redeemedUsers);
    }
    
    public int getRedeemedUserCount() {
        return redeemedUsers.size();
    }
    
    /**
     * 만료 여부
     */
    public boolean isExpired() {
        if (expireAt == -1L) {
            return false;
        }
        // The comparison is strict, so the code is still valid at exactly expireAt: with expireAt
        // 1000, a time of 1000 gives false and 1001 gives true.
        return System.currentTimeMillis() > expireAt;
    }
    
    /**
     * 사용 한도 도달 여부
     */
    public boolean isUsageLimitReached() {
        if (usageLimit == -1) {
            return false;
        }
        // With usageLimit 3 the limit is reached once totalUsage is 3. A limit of 0 counts as
        // reached from the start.
        return totalUsage >= usageLimit;
    }
    
    /**
     * 유저 한도 도달 여부
     */
    public boolean isUserLimitReachedFor(@NotNull UUID playerId) {
        if (userLimit == -1) {
            return false;
        }
        // 이미 신청한 유저면 한도 도달해도 OK
        if (redeemedUsers.contains(playerId)) {
            return false;
        }
        // 신규 유저면 한도 체크
        return redeemedUsers.size() >= userLimit;
    }
    
    /**
     * 유저가 이미 교환했는지 여부
     */
    public boolean hasRedeemed(@NotNull UUID playerId) {
        return redeemedUsers.contains(playerId);
    }
    
    /**
     * 사용 횟수 증가 및 유저 추가
     */
    public void incrementUsage(@NotNull UUID playerId) {
        // The count goes up even when the player is already in the set; the set ignores the
        // duplicate.
        this.totalUsage++;
        this.redeemedUsers.add(playerId);
    }
    
    /**
     * 총 사용 횟수 설정
     */
    public void setTotalUsage(int totalUsage) {
        // Only the count changes and redeemedUsers stays as it is, so afterwards the two no longer
        // need to match.
        this.totalUsage = totalUsage;
    }
    
    /**
     * 보상이 비어있는지 확인
     */
    public boolean isEmptyReward() {
        // True only when there are neither items nor commands.
        return rewardItems.isEmpty() && rewardCommands.isEmpty();
    }
    
    @Override
    public String toString() {
        // Prints the sizes of the lists and the set instead of their contents.
        return "RedeemCode{" +
                "code='" + code + '\'' +
                ", expireAt=" + expireAt +
                ", usageLimit=" + usageLimit +
                ", userLimit=" + userLimit +
                ", items=" + rewardItems.size() +
                ", commands=" + rewardCommands.size() +
                ", totalUsage=" + totalUsage +
                ", redeemedUsers=" + redeemedUsers.size() +
                '}';
    }
    
    /**
     * Builder 패턴
     */
    public static final class Builder {
        private String code;
        private long expireAt = -1L;
        /**
         * Unlike the other limits, this one defaults to 1 rather than -1, so a code built without
         * calling usageLimit can be redeemed once in total.
         */
        private int usageLimit = 1;
        private int userLimit = -1;
        private List<ItemStack> items = new ArrayList<>();
        private List<String> commands = new ArrayList<>();
        private int totalUsage = 0;
        private Set<UUID> redeemedUsers = new HashSet<>();
        
        public Builder code(@NotNull String code) {
            this.code = code;
            return this;
        }
        
        public Builder expireAt(long expireAt) {
            this.expireAt = expireAt;
            return this;
        }
        
        public Builder usageLimit(int usageLimit) {
            this.usageLimit = usageLimit;
            return this;
        }
        
        public Builder userLimit(int userLimit) {
            this.userLimit = userLimit;
            return this;
        }
        
        public Builder items(@NotNull List<ItemStack> items) {
            // Only the list is copied here; the constructor later drops nulls and clones each
            // stack.
            this.items = new ArrayList<>(items);
            return this;
        }
        
        public Builder commands(@NotNull List<String> commands) {
            this.commands = new ArrayList<>(commands);
            return this;
        }
        
        public Builder totalUsage(int totalUsage) {
            this.totalUsage = totalUsage;
            return this;
        }
        
        public Builder redeemedUsers(@NotNull Set<UUID> users) {
            this.redeemedUsers = new HashSet<>(users);
            return this;
        }
        
        @NotNull
        public RedeemCode build() {
            // code is the only required field: build throws NullPointerException if code() was
            // never called.
            Objects.requireNonNull(code, "code must not be null");
            return new RedeemCode(code, expireAt, usageLimit, userLimit, items, commands, totalUsage, redeemedUsers);
        }
    }
}

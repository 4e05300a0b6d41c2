package me.fenrara.redeemplus.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.model.RedeemCode;
import me.fenrara.redeemplus.model.RedeemResult;
import me.fenrara.redeemplus.storage.RedeemStorage;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * CRUD manager สำหรับ redeem codes
 *
 * เก็บ cache (ConcurrentHashMap) ของ redeem ทั้งหมด
 * มีเมธอดสำหรับ: loadAll, save, delete, get, exists, getAll, redeem
 * ทุก operation ทำบน memory cache + storage
 */
public final class RedeemManager {

    private final RedeemPLUS plugin;
    private final RedeemStorage storage;
    /**
     * Keys are lower-cased with Locale.ROOT so lookups ignore case; values keep the code's
     * original spelling.
     */
    private final Map<String, RedeemCode> cache;

    /**
     * @param plugin  instance หลัก
     * @param storage ช่องทางเก็บข้อมูล redeem codes
     */
    public RedeemManager(@NotNull RedeemPLUS plugin,
                         @NotNull RedeemStorage storage) {
        this.plugin = plugin;
        this.storage = storage;
        this.cache = new ConcurrentHashMap<>();
    }

    /**
     * โหลด redeem codes ทั้งหมดจาก storage เข้า cache
     * ลบ cache เก่าทิ้งก่อน แล้วโหลดใหม่
     */
    public void loadAll() {
        // Cleared first, so a failed storage load leaves the cache empty instead of stale.
        cache.clear();
        List<RedeemCode> all;
        try {
            all = storage.loadAll();
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING,
                "Failed to load redeems: " + e.getMessage(), e);
            all = Collections.emptyList();
        }
        for (RedeemCode code : all) {
            cache.put(code.getCode().toLowerCase(Locale.ROOT), code);
        }
        plugin.getLogger().info("Loaded " + cache.size() + " redeem codes.");
    }

    /**
     * บันทึก redeem code ทั้งไฟล์และ cache
     *
     * @param redeemCode redeem code ที่จะบันทึก
     */
    public void save(@NotNull RedeemCode redeemCode) {
        try {
            storage.save(redeemCode);
            // The cache is updated only after storage.save succeeds; on failure the exception is
            // logged and rethrown and the cache keeps the old value.
            cache.put(redeemCode.getCode().toLowerCase(Locale.ROOT), redeemCode);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE,
                "Failed to save redeem code " + redeemCode.getCode() + ": " + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * ลบ redeem code ทั้งไฟล์และ cache
     *
     * @param code รหัสแรดีม (case-insensitive)
     * @return true ถ้าลบสำเร็จ, false ถ้าไม่เจอ
     */
    public boolean delete(@NotNull String code) {
        String lower = code.toLowerCase(Locale.ROOT);
        RedeemCode existing = cache.get(lower);
        // A code missing from the cache still counts if storage has it, so codes never loaded can
        // also be deleted.
        if (existing == null && !storage.exists(code)) {
            return false;
        }
        try {
            // Uses the stored spelling of the code when it is cached, since storage may tell case
            // apart.
            storage.delete(existing != null ? existing.getCode() : code);
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING,
                "Failed to delete file for " + code + ": " + e.getMessage(), e);
            // Rethrown with the cache kept, so a code still stored is not reported deleted.
            throw e;
        }
        cache.remove(lower);
        return true;
    }

    /**
     * ดึง redeem code จาก cache ก่อน — ถ้าไม่เจอค้นหาจาก storage
     *
     * @param code รหัสแรดีม (case-insensitive)
     * @return Optional RedeemCode
     */
    @NotNull
    public Optional<RedeemCode> get(@NotNull String code) {
        String lower = code.toLowerCase(Locale.ROOT);
        RedeemCode cached = cache.get(lower);
        if (cached != null) {
            return Optional.of(cached);
        }
        try {
            Optional<RedeemCode> loaded = storage.load(code);
            // A code found in storage is cached, so later lookups for the same code are served
            // from memory.
            loaded.ifPresent(rc -> cache.put(rc.getCode().toLowerCase(Locale.ROOT), rc));
            return loaded;
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING,
                "Failed to load redeem " + code + ": " + e.getMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * ตรวจสอบว่า redeem code มีอยู่หรือไม่ (cache ก่อน แล้ว storage)
     *
     * @param code รหัสแรดีม (case-insensitive)
     * @return true ถ้ามีอยู่
     */
    public boolean exists(@NotNull String code) {
        String lower = code.toLowerCase(Locale.ROOT);
        if (cache.containsKey(lower)) {
            return true;
        }
        return storage.exists(code);
    }

    /**
     * ดึง redeem ทั้งหมดจาก cache
     *
     * @return unmodifiable Collection
     */
    @NotNull
    public Collection<RedeemCode> getAll() {
        // A read-only live view over the cache, so later changes show through it.
        return Collections.unmodifiableCollection(cache.values());
    }

    /**
     * ดึงชื่อ code ทั้งหมดที่เก็บไว้
     *
     * @return รายการรหัสแรดีม
     */
    @NotNull
    public List<String> getAllCodes() {
        List<String> list = new ArrayList<>();
        for (RedeemCode rc : cache.values()) {
            list.add(rc.getCode());
        }
        return list;
    }

    /**
     * ใช้โค้ดสำหรับ player — ตรวจสอบเงื่อนไข, นับ usage แล้วบันทึก
     *
     * @param player ผู้เล่น
     * @param codeId รหัสแรดีม
     * @return RedeemResult (SUCCESS หรือ failure type)
     */
    @NotNull
    public RedeemResult redeem(@NotNull Player player, @NotNull String codeId) {
        Optional<RedeemCode> opt = get(codeId);
        if (opt.isEmpty()) {
            return RedeemResult.notExist();
        }

        RedeemCode rc = opt.get();

        // Checks run in a fixed order (expired, global limit, already redeemed, per-user limit),
        // and the first one that fails decides the result.
        if (rc.isExpired()) {
            return RedeemResult.expired(rc);
        }

        if (rc.isUsageLimitReached()) {
            return RedeemResult.usageLimit(rc);
        }

        if (rc.hasRedeemed(player.getUniqueId())) {
            return RedeemResult.alreadyRedeemed(rc);
        }
        if (rc.isUserLimitReachedFor(player.getUniqueId())) {
            return RedeemResult.userLimit(rc);
        }

        // Usage is counted in memory before saving; if the save fails the code is dropped from the
        // cache, so the next lookup reads it from storage without this use, and the error is
        // rethrown, so no rewards are given.
        rc.incrementUsage(player.getUniqueId());

        try {
            save(rc);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE,
                "Failed to save after redeem: " + e.getMessage(), e);
            cache.remove(rc.getCode().toLowerCase(Locale.ROOT));
            throw e;
        }

        return RedeemResult.success(rc);
    }

    /**
     * @return จำนวน codes ใน cache
     */
    public int getCount() {
        return cache.size();
    }
}

/*
 * Stores each redeem code as its own YAML file in a redeems folder under the plugin data folder;
 * the file is named after the code with disallowed characters replaced. Every public method first
 * makes sure the folder exists and then maps the code to its file through sanitizeFileName. save
 * writes all fields and the list of redeemed players into a new configuration, and loadFromFile
 * reads them back, using defaults and fallbacks for missing or malformed values. Read failures are
 * logged and become skipped or empty results, while failures in save and delete are thrown to the
 * caller.
 */
package me.fenrara.redeemplus.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import me.fenrara.redeemplus.RedeemPLUS;
import me.fenrara.redeemplus.model.RedeemCode;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * YAML 파일 기반 저장소
 * 각 코드는 플러그인 데이터 폴더 아래 개별 파일로 저장: redeems/{code}.yml
 */
public final class YamlRedeemStorage implements RedeemStorage {
    
    private final RedeemPLUS plugin;
    private final File redeemsFolder;
    
    public YamlRedeemStorage(@NotNull RedeemPLUS plugin) {
        this.plugin = plugin;
        this.redeemsFolder = new File(plugin.getDataFolder(), "redeems");
        ensureFolder();
    }
    
    /**
     * Runs from the constructor and again at the start of each public method, so a folder removed
     * while the plugin is running is recreated before the next access.
     */
    private void ensureFolder() {
        if (!redeemsFolder.exists()) {
            boolean created = redeemsFolder.mkdirs();
            if (created) {
                plugin.getLogger().info("Created redeems folder at " + redeemsFolder.getPath());
            }
        }
    }
    
    @NotNull
    @Override
    public List<RedeemCode> loadAll() {
        ensureFolder();
        List<RedeemCode> codes = new ArrayList<>();
        
        // Only names ending in .yml are read. listFiles returns null when the folder cannot be
        // listed, and that case gives an empty list.
        File[] files = redeemsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) {
            return codes;
        }
        
        for (File file : files) {
            // A file that throws is logged and skipped, so one broken file does not stop the
            // others from loading.
            try {
                loadFromFile(file).ifPresent(codes::add);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, 
                    "Failed to load redeem file " + file.getName() + ": " + e.getMessage(), e);
            }
        }
        
        return codes;
    }
    
    @NotNull
    @Override
    public Optional<RedeemCode> load(@NotNull String code) {
        ensureFolder();
        
        // The lookup uses the sanitized name, so it finds the file that save wrote for the same
        // code string.
        File file = new File(redeemsFolder, sanitizeFileName(code) + ".yml");
        if (!file.exists()) {
            return Optional.empty();
        }
        
        try {
            return loadFromFile(file);
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, 
                "Failed to load redeem " + code + ": " + e.getMessage(), e);
            // A parse error is logged and reported as empty, the same as a missing file.
            return Optional.empty();
        }
    }
    
    /**
     * Never returns an empty Optional: missing or bad values fall back to defaults, and a bad item
     * entry is skipped instead of failing the whole code.
     */
    private Optional<RedeemCode> loadFromFile(@NotNull File file) {
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        
        // 기본 정보
        String codeId = cfg.getString("code");
        if (codeId == null || codeId.isBlank()) {
            // Without a code key, the file name minus .yml becomes the code, e.g. summer_event.yml
            // gives summer_event.
            codeId = file.getName().replaceFirst("\\.yml$", "");
        }
        
        // 만료일시 (expireAt를 우선 사용)
        long expireAt;
        // expireAt wins when both keys are present. The expire key is read only when expireAt is
        // absent, and with neither key the code never expires.
        if (cfg.contains("expireAt")) {
            expireAt = cfg.getLong("expireAt", -1L);
        } else {
            // expireAt가 없으면 expire 키도 검색합니다.
            expireAt = cfg.getLong("expire", -1L);
            // 해당 키가 없는 경우에만 무제한(*)으로 처리
            if (!cfg.contains("expire")) {
                expireAt = -1L;
            }
        }
        
        // Missing values use the same defaults as the Builder: one total use, no player limit and
        // no uses so far.
        int usageLimit = cfg.getInt("usageLimit", 1);
        int userLimit = cfg.getInt("userLimit", -1);
        int totalUsage = cfg.getInt("totalUsage", 0);
        
        // redeemedUsers
        List<String> redeemedUserStrings = cfg.getStringList("redeemedUsers");
        Set<UUID> redeemedUsers = new HashSet<>();
        for (String uuidStr : redeemedUserStrings) {
            try {
                // Entries that are not valid UUID strings are dropped without a log message.
                redeemedUsers.add(UUID.fromString(uuidStr));
            } catch (IllegalArgumentException e) {
                // 잘못된 UUID 스킵
            }
        }
        
        // 아이템 로드 (안전하게)
        List<ItemStack> items = new ArrayList<>();

        // rewards.items 아래의 아이템 목록 (ItemStack 또는 serialized map)
        List<?> rawList = null;
        if (cfg.contains("rewards.items")) {
            rawList = cfg.getList("rewards.items");
            // If getList yields null even though the key exists, the raw value is read and used
            // when it is a List.
            if (rawList == null) {
                Object obj = cfg.get("rewards.items");
                if (obj instanceof List<?> list) {
                    rawList = list;
                }
            }
        } 

        if (rawList != null) {
            for (Object obj : rawList) {
                if (obj == null) continue;
                try {
                    // ItemStack entries arrive already deserialized and are cloned. A map entry is
                    // tried first with ItemStack.deserialize and then through
                    // ConfigurationSerialization, and the second result is kept only if it is an
                    // ItemStack.
                    if (obj instanceof ItemStack stack) {
                        // 이미 ItemStack인 경우 clone()으로 복사해서 안전하게 사용
                        items.add(stack.clone());
                    } else if (obj instanceof Map) {
                        // 시리얼라이즈된 맵 (예: Bukkit YAML의 map)
                        //noinspection unchecked
                        Map<String, Object> map = (Map<String, Object>) obj;
                        try {
                            items.add(ItemStack.deserialize(map));
                        } catch (Exception e) {
                            try {
                                Object deserialized = ConfigurationSerialization.deserializeObject(map);
                                if (deserialized instanceof ItemStack item) {
                                    items.add(item.clone());
                                }
                            } catch (Exception e2) {
                                plugin.getLogger().warning("Failed to deserialize item map in file " 
                                    + file.getName() + ": " + e2.getMessage());
                            }
                        }
                    } else {
                        // 기타 타입은 지원하지 않음
                        plugin.getLogger().warning("Unknown item type in file " 
                            + file.getName() + ": " + obj.getClass().getName());
                    }
                } catch (Exception e) {
                    // A failure on one entry is logged and only that entry is left out, so the
                    // code still loads with its remaining items.
                    plugin.getLogger().log(Level.WARNING, 
                        "Error parsing item in file " + file.getName() + ": " + e.getMessage(), e);
                }
            }
        }
        
        // commands
        List<String> commands = cfg.getStringList("rewards.commands");
        
        RedeemCode redeemCode = new RedeemCode(
                codeId,
                expireAt,
                usageLimit,
                userLimit,
                items,
                commands,
                totalUsage,
                redeemedUsers
        );
        
        return Optional.of(redeemCode);
    }
    
    @Override
    public void save(@NotNull RedeemCode redeemCode) {
        ensureFolder();
        
        // The file name comes from the sanitized code, while the code key keeps the original
        // string, so a code such as "summer event!" is written to summer_event_.yml and loaded
        // back as "summer event!".
        File file = new File(redeemsFolder, sanitizeFileName(redeemCode.getCode()) + ".yml");
        // A new, empty configuration is filled instead of the existing file, so the saved file
        // holds only the keys written here and replaces the previous one entirely.
        FileConfiguration cfg = new YamlConfiguration();
        
        // 기본 정보
        cfg.set("code", redeemCode.getCode());
        // 만료일시는 expireAt 키로 저장
        cfg.set("expireAt", redeemCode.getExpireAt());
        cfg.set("usageLimit", redeemCode.getUsageLimit());
        cfg.set("userLimit", redeemCode.getUserLimit());
        cfg.set("totalUsage", redeemCode.getTotalUsage());
        
        // redeemedUsers
        List<String> uuidStrings = new ArrayList<>();
        for (UUID uuid : redeemCode.getRedeemedUsers()) {
            uuidStrings.add(uuid.toString());
        }
        cfg.set("redeemedUsers", uuidStrings);
        
        // 아이템: 각 ItemStack을 clone하여 리스트에 담아 저장
        List<ItemStack> clonedItems = new ArrayList<>();
        // Reads the view to avoid the clones made by getRewardItems; null and air stacks are left
        // out of the file.
        for (ItemStack item : redeemCode.getRewardItemsView()) {
            if (item != null && !item.getType().isAir()) {
                clonedItems.add(item.clone());
            }
        }
        // YamlConfiguration serializes ItemStack objects inside the list, which is why
        // loadFromFile accepts both ItemStack and map entries.
        cfg.set("rewards.items", clonedItems);
        
        // 명령어
        cfg.set("rewards.commands", new ArrayList<>(redeemCode.getRewardCommands()));
        
        try {
            cfg.save(file);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, 
                "Failed to save redeem code " + redeemCode.getCode() + ": " + e.getMessage(), e);
            // A write failure is logged as severe and rethrown unchecked, so the caller learns
            // that the code was not stored.
            throw new RuntimeException("Failed to save redeem code", e);
        }
    }

    @Override
    public void delete(@NotNull String code) {
        ensureFolder();

        File file = new File(redeemsFolder, sanitizeFileName(code) + ".yml");
        // Deleting a missing code does nothing; a failed delete is thrown.
        if (file.exists()) {
            if (!file.delete()) {
                throw new IllegalStateException("Failed to delete redeem file: " + file.getName());
            }
        }
    }
    
    @Override
    public boolean exists(@NotNull String code) {
        ensureFolder();
        File file = new File(redeemsFolder, sanitizeFileName(code) + ".yml");
        // Existence depends on the file alone; its contents are neither read nor checked.
        return file.exists();
    }
    
    /**
     * 파일명 안전하게 변환
     */
    @NotNull
    private String sanitizeFileName(@NotNull String code) {
        // Each disallowed character becomes an underscore, e.g. "summer event!" becomes
        // summer_event_; the callers then add the .yml suffix.
        return code.replaceAll("[^a-zA-Z0-9-_]", "_");
    }
}

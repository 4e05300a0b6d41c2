package me.fenrara.redeemplus.storage;

import java.util.List;
import java.util.Optional;

import me.fenrara.redeemplus.model.RedeemCode;

import org.jetbrains.annotations.NotNull;

/**
 * 교환 코드 저장소 인터페이스
 */
public interface RedeemStorage {
    
    /**
     * 모든 교환 코드 로드
     * @return 코드 목록
     */
    @NotNull
    List<RedeemCode> loadAll();
    
    /**
     * 특정 교환 코드 로드
     * @param code 코드 문자열
     * @return 교환 코드 (Optional)
     */
    @NotNull
    Optional<RedeemCode> load(@NotNull String code);
    
    /**
     * 교환 코드 저장
     * @param redeemCode 교환 코드
     */
    void save(@NotNull RedeemCode redeemCode);
    
    /**
     * 교환 코드 삭제
     * @param code 코드 문자열
     */
    void delete(@NotNull String code);
    
    /**
     * 코드 존재 여부 확인
     * @param code 코드 문자열
     * @return 존재 여부
     */
    boolean exists(@NotNull String code);
}

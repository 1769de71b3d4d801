package ad.loader;

/**
 * Load lifecycle; LOAD_PENDING lies between the request and either end state.
 */
public enum LoadState {
    NOT_LOAD,     // 未加载
    LOAD_PENDING, // 加载中
    LOAD_FAILED,  // 加载失败
    LOAD_SUCCESS  // 加载成功
}

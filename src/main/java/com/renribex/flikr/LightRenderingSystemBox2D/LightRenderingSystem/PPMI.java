/*
 * Declares registering a listener for post-processing value changes.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem;

/**
 * PPMI：一个接口，其他个体（如LightingSystem）可以通过它注册监听器来监听后处理数据变化。
 */
public interface PPMI {
    void registerListener(PostProcessListener listener);
}

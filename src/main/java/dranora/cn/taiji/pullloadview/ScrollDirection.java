/*
 * Three scroll direction values: up, down, or unchanged.
 */
package dranora.cn.taiji.pullloadview;

public enum ScrollDirection {
    UP, DOWN, SAME
}

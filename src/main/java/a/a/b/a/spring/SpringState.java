package a.a.b.a.spring;

/**
 * 表明 Spring 的当前状态
 */
public final class SpringState {
    /**
     * 位置
     */
    public float position = Float.MIN_VALUE;

    /**
     * 速度
     */
    public float velocity = Float.MIN_VALUE;

    /**
     * 刚度
     */
    public float stiffness;

    /**
     * 阻尼
     */
    public float damping;

    /**
     * 质量
     */
    public float mass;

    /**
     * 缩放
     */
    public float scale = 2.2f;
}

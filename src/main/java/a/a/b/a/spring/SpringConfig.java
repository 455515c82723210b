package a.a.b.a.spring;

/**
 * 用来设置当前的弹簧参数配置
 */
public final class SpringConfig {
    /**
     * 默认的配置参数
     */
    public static SpringConfig DEFAULT = new SpringConfig(176, 26);

    /**
     * 张力
     */
    public double tension;

    /**
     * 阻尼
     */
    public double friction;

    /**
     * 初始化配置参数
     *
     * @param tension  张力
     * @param friction 阻尼
     */
    public SpringConfig(final double tension, final double friction) {
        // Stored unchecked; a tension of 0 lets SpringAnimation count any slow spring as at rest.
        this.tension = tension;
        this.friction = friction;
    }
}

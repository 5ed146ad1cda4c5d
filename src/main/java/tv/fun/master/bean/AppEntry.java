package tv.fun.master.bean;

/**
 * 保存/显示 页面上条目对象.
 */
public final class AppEntry {
    public String title; // 标题
    private String subtitle; // 副标题
    public int rank; // 位次
    private String description; // 附加说明

    public AppEntry(String title, String subtitle, int rank, String description) {
        this.title = title;
        this.subtitle = subtitle;
        this.rank = rank;
        this.description = description;
    }
}

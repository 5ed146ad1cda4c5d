/*
 * Contract that pairs a category number with a test deciding membership.
 */
package tv.fun.master.scanner.classifier;

import tv.fun.master.scanner.FileEntry;

public interface IFileClassifier {
    // 获取类型
    public int getType();
    // 判断一个文件是否属于分类
    public boolean accept(FileEntry entry);
}

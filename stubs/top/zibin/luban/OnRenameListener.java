package top.zibin.luban;

/**
 * Stand-in for the Luban library (not served here): names the compressed file.
 */
public interface OnRenameListener {
    String rename(String filePath);
}

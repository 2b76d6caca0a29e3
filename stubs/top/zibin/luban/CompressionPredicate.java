package top.zibin.luban;

/**
 * Stand-in for the Luban library (not served here): false leaves a picture as it is.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}

package app.support;

/**
 * The samples of one process shown by lib3c_multi_graph_view.
 */
public final class ProcessStats {
}

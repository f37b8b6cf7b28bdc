package unnamed;

/**
 * Per-source settings handed to MediaSourceBuilder; none are set yet.
 */
public class SourceConfig {
}

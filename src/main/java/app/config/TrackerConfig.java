package app.config;

/**
 * Configuration handed to the constraint trackers.
 */
public class TrackerConfig {
}

package miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI;

/**
 * Marker interface for task listeners.
 */
public interface TaskListener_OldAPI
{
}

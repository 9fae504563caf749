package miralin.com.miralin.NewApi.API.Tasks;

/**
 * Marker interface for task listeners.
 */
public interface TaskListener
{
}

package miralin.com.miralin.NewApi.API.Tasks;

/**
 * Task adding no members to what TaskAbstract gives.
 */
public class RapportServiceTask extends TaskAbstract {

    public RapportServiceTask() {
    }
}

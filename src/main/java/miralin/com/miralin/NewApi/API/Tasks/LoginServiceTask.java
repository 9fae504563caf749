package miralin.com.miralin.NewApi.API.Tasks;

/**
 * Task adding no members to what TaskAbstract gives.
 */
public class LoginServiceTask extends TaskAbstract {

    public LoginServiceTask() {
    }
}

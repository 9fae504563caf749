package miralin.com.miralin.NewApi.API.Tasks;

import miralin.com.miralin.NewApi.API.Models.Token;

/**
 * Base of the tasks: the token shared by all of them, and the listener of each.
 */
public abstract class TaskAbstract {

    protected static Token mToken;

    protected String urlMode;
    protected String username;
    protected String password;

    protected TaskListener listener;

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }
}

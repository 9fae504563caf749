/*
 * Declares an empty model class with no fields, methods or behavior.
 */
package miralin.com.miralin.NewApi.API.Models;

public class Contact {
}

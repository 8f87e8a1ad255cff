package example;

/** CI runs the shipped example file: it ends with waits for the login and pay callbacks. */
public class ExampleTest extends ExampleRun {
}

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * The game runs once for all tests, so they go in the order a player meets what they test.
 */
@RunWith(Suite.class)
@SuiteClasses({StartTest.class, PlayTest.class, StorageTest.class, ExitTest.class})
public class AllTests
{}

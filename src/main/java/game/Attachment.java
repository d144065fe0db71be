/*
 * Resource handle that also carries a script runner.
 */
package game;

public final class Attachment extends ResourceHandle
{
  public ScriptRunner    script;
}

package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameDriver
{
  @Test
  public void newGameReachesTheFirstMap()
  {
    GameScreen game = newGame();
    assertEquals(1, game.currentMapId);
    assertNotNull(GameScreen.hero);
  }
}

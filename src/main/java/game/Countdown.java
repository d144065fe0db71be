/*
 * Moves its owner forward by stepDistance on every run and puts it back at its last position when
 * the move is blocked. It also counts the animation loops that end on a last frame, and when the
 * count reaches limit it sets previousAction to 9 and, if removeOnFinish is set, flags the owner
 * as removed.
 */
package game;

public final class Countdown extends ActorBehavior {
   public int stepDistance;
   public boolean removeOnFinish;
   public int limit;
   private int loopCount;

   public Countdown(MapObject owner) {
      super(owner);
      this.loopCount = 0;
      this.loops = true;
      this.actionId = 15;
   }

   public final void run() {
      this.owner.moveForward(this.stepDistance);
      // step back to the last position when the move is blocked
      if (this.owner.checkBlocked() > 0 || this.owner.isBlockedByOthers()) {
         this.owner.setX(this.owner.lastX);
         this.owner.setY(this.owner.lastY);
      }

      if (this.isAtLastFrame()) {
         ++this.loopCount;
      }

      // This is an equality test, so a limit of 0 or below never matches. With limit 2, the finish
      // branch repeats on every run after the second last frame until the next last frame pushes
      // loopCount to 3.
      if (this.loopCount == this.limit) {
         this.previousAction = 9;
         if (this.removeOnFinish) {
            this.owner.removed = true;
         }
      }

   }
}

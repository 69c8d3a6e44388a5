/*
 * Keeps a vehicle's four stat totals, each a fixed base plus a bonus summed from equipped items.
 * The fifteen item slots are grouped four to a category, and items are read from the current
 * stage's item table. equip first clears the other slots of the item's category group, except for
 * category 3, and then adds the item's bonuses. A separate pending flag array is kept alongside
 * the equipped one.
 */
package unnamed;

public final class CarSpec {
  
  private int baseA;
  
  private int bonusA;
  
  private int baseB;
  
  private int bonusB;
  
  private int baseC;
  
  private int bonusC;
  
  private int baseD;
  
  private int bonusD;
  
  public boolean[] equipped;
  
  public boolean[] pending;
  
  public CarSpec(int id, int baseA, int baseC, int baseB) {
    
    this.baseA = baseA;
    // D has a fixed base of 10; the constructor takes no argument for it.
    baseD = 10;
    this.baseB = baseB;
    this.baseC = baseC;
    equipped = new boolean[15];
    pending = new boolean[15];
    
    for (int index = 0; index < equipped.length; index++) {
      
      equipped[index] = false;
      pending[index] = false;
    
    }
    
    bonusB = 0;
    bonusA = 0;
    bonusC = 0;
    bonusD = 0;
  
  }
  
  /**
   * Scans slots category*4 up to category*4+3 and returns the first equipped item there; for
   * example, category 1 checks slots 4 to 7. Category 3 always yields null.
   */
  public final Item findSlot(Item item) {
    
    int first = item.category() * 4;
    int last = 4 + item.category() * 4;
    
    if (item.category() != 3) {
      
      for (int slot = first; slot < last; slot++) {
        
        if (equipped[slot])
          return Game.scoreboard.getStage().getItems()[slot];
      
      }
    
    }
    
    return null;
  
  }
  
  public final void equip(int index) {
    
    Item item;
    int first = (item = Game.scoreboard.getStage().getItems()[index]).category() * 4;
    int last = 4 + item.category() * 4;
    
    if (item.category() != 3) {
      
      for (int slot = first; slot < last; slot++) {
        
        // Every slot in the group is unequipped, including index itself, so its bonus is
        // subtracted before being added back below and the totals never count it twice.
        unequip(slot);
      
      }
    
    }
    
    // For category 3 nothing was cleared above, so this guard is what stops an already equipped
    // item from adding its bonuses a second time.
    if (!equipped[index])
    {   
      equipped[index] = true;
      bonusA += item.getSpeed();
      bonusD += item.getBraking();
      bonusB += item.getHandling();
      bonusC += item.getAcceleration(); 
    }
  
  }
  
  /**
   * Subtracts exactly the four values equip added; a slot that is not equipped is left alone.
   */
  public final void unequip(int index) {
    
    if (equipped[index]) {
      
      Item item = Game.scoreboard.getStage().getItems()[index];
      bonusA -= item.getSpeed();
      bonusD -= item.getBraking();
      bonusB -= item.getHandling();
      bonusC -= item.getAcceleration();
      equipped[index] = false;
    
    }
  
  }
  
  public final boolean isEquipped(int index) {
    
    return equipped[index];
  
  }
  
  public final int getTotalA() {
    
    return baseA + bonusA;
  
  }
  
  public final int getTotalB() {
    
    return baseB + bonusB;
  
  }
  
  public final int getTotalC() {
    
    return baseC + bonusC;
  
  }
  
  public final int getTotalD() {
    
    return baseD + bonusD;
  
  }
  
  public final void setPending(int index, boolean flag) {
    
    pending[index] = flag;
  
  }
  
  public final void clearPending() {
    
    for (int index = 0; index < pending.length; index++) {
      
      pending[index] = false;
    
    }
  
  }
  
  /**
   * True as soon as any one slot is flagged; false for an all-clear array.
   */
  public final boolean hasPending() {
    
    for (int index = 0; index < pending.length; index++) {
      
      if (pending[index])
        return true;
    
    }
    
    return false;
  
  }

}

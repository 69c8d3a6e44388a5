/*
 * Installed as the input overlay during setup; adds nothing to SplashAnimation.
 */
package Main;

import unnamed.SplashAnimation;

final class RaceListener extends SplashAnimation{
}

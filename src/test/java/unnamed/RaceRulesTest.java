package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceRulesTest extends GameHarness {

	static boolean onRoad(Car car) {
		TrackBuilder[] s = RaceGame.raceScene.segments;
		return Fixed.insideQuad(car.origin, s[car.segIndex].start, s[car.segIndex].end,
				s[car.nextIndex(car.segIndex)].end, s[car.nextIndex(car.segIndex)].start);
	}

	@Test
	public void wallsKeepASteeringCarOnTheRoadAndRanksFollowProgressTimesAndCoins() throws Exception {
		RaceTest.startRace();
		RaceScene scene = RaceGame.raceScene;
		Car player = scene.cars[RaceGame.raceIndex];
		for (int side = 0; side < 2; side++) {
			int seg = player.segIndex;
			canvas.keyPressed(side == 0 ? LEFT : RIGHT);
			for (int i = 0; i < 15; i++) {
				ticks(10);
				assertEquals(-1, player.explodeTimer);
				assertTrue(onRoad(player));
			}
			canvas.keyReleased(side == 0 ? LEFT : RIGHT);
			assertTrue(player.segIndex != seg);
		}

		canvas.hideNotify();
		ticks(3);
		// A car that rams the one just ahead swaps model headings with it, and the rammed car
		// keeps its half through its own update, which starts from yaw.
		Car other = scene.cars[(RaceGame.raceIndex + 1) % 4];
		player.yaw = 0;
		player.speed = 0;
		other.yaw = 40;
		other.origin.set(player.origin.x, player.origin.y, player.origin.z - 1);
		player.updateCar();
		assertEquals(0, other.yaw);
		int[][] progress = { { 1, 5 }, { 0, 30 }, { 1, 0 }, { 1, 5 } };
		for (int i = 0; i < 4; i++) {
			scene.cars[i].lap = (byte) progress[i][0];
			scene.cars[i].segIndex = progress[i][1];
		}
		scene.sortCars();
		// Segment 0 counts as the end of the lap, so car 2 leads; cars 0 and 3 share a key.
		assertEquals(0, scene.cars[2].rank);
		assertEquals(3, scene.cars[1].rank);
		assertEquals(3, scene.cars[0].rank + scene.cars[3].rank);

		int[] times = { 300, 300, 310, 290 };
		for (int i = 0; i < 4; i++) {
			scene.cars[i].finishTime = times[i];
		}
		scene.rankCars();
		assertEquals(0, scene.cars[3].rank);
		assertEquals(3, scene.cars[0].rank + scene.cars[1].rank);
		assertEquals(3, scene.cars[2].rank);

		// The others finish ahead of the player, who has the most coins. In free mode the race
		// place gives the reward; the place by coins puts most coins first, and equal coins keep
		// the race order.
		canvas.showNotify();
		press(LEFT_SOFT);
		int[] coins = { 6, 2, 5, 2 };
		for (int i = 3; i >= 0; i--) {
			Car car = scene.cars[(RaceGame.playerCar + i) % 4];
			car.coins = coins[i];
			car.finishTime = 300 + i * 10 + (i == 0 ? 100 : 0);
			car.finished = true;
		}
		awaitPhase5();
		assertEquals(3, scene.cars[RaceGame.playerCar].rank);
		int[] coinRanks = { 0, 2, 1, 3 };
		for (int i = 0; i < 4; i++) {
			assertEquals(coinRanks[i], scene.cars[(RaceGame.playerCar + i) % 4].coinRank);
		}
		assertFalse(RaceGame.isMaxNitrogen);
	}

	static void awaitPhase5() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (RaceGame.phase != 5 && System.currentTimeMillis() < end) {
			ticks(1);
		}
		assertEquals(5, RaceGame.phase);
	}
}

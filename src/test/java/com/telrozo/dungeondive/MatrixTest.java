package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixTest {
	@Test
	public void multiplyTakesTheLeftFactorLast() {
		float[] translate = new float[16];
		float[] scale = new float[16];
		MatrixUtil.loadIdentity(translate);
		MatrixUtil.loadIdentity(scale);
		translate[12] = 3;
		scale[0] = 2;
		float[] result = new float[16];
		// result = translate * scale: x is scaled first, then moved.
		MatrixUtil.multiply(result, scale, translate);
		assertEquals(2f, result[0], 1e-6);
		assertEquals(3f, result[12], 1e-6);
		MatrixUtil.multiply(result, translate, scale);
		assertEquals(6f, result[12], 1e-6);
	}

	@Test
	public void rotateKeepsTheTranslationAndTurnsTheAxes() {
		Matrix4 m = new Matrix4();
		m.translate(1, 2, 3);
		m.rotate(0, 1, 0, 90);
		// A quarter turn about y takes the x axis to -z.
		assertEquals(0f, m.get(0), 1e-6);
		assertEquals(-1f, m.get(2), 1e-6);
		assertEquals(1f, m.get(8), 1e-6);
		assertEquals(1f, m.get(12), 1e-6);
		assertEquals(3f, m.get(14), 1e-6);

		Matrix4 twice = new Matrix4(m);
		twice.multiply(m);
		assertEquals(-1f, twice.get(0), 1e-6);

		// Turned after the scale: the stretched x axis turns to -z, the z axis to x.
		Matrix4 scaled = new Matrix4();
		scaled.scale(2, 1, 1);
		scaled.rotate(0, 1, 0, 90);
		assertEquals(-2f, scaled.get(2), 1e-6);
		assertEquals(1f, scaled.get(8), 1e-6);
	}
}

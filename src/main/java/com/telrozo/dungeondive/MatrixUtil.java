/*
 * Helpers on bare 16-float column-major arrays, shared by Matrix4. loadIdentity writes every
 * element. multiply copies all 32 inputs into locals before it writes any output, so the result
 * array may be the same array as either factor, and Matrix4 passes its own elements that way.
 */
package com.telrozo.dungeondive;

class MatrixUtil
{
	static void loadIdentity( float[] m )
	{
		for ( int i = 0; i < 16; i++ )
		{
			m[i] = 0;
		}
		m[0] = 1;
		m[5] = 1;
		m[10] = 1;
		m[15] = 1;
	}

	// result = left * right （列優先の4x4行列）
	static void multiply( float[] result, float[] right, float[] left )
	{
		// The second argument is the right factor and the third is the left, so multiply(r, B, A)
		// stores A times B. For example, A's translation in left[12..14] carries through unchanged
		// when B is the identity.
		final float a00 = left[0], a01 = left[4], a02 = left[8], a03 = left[12];
		final float a10 = left[1], a11 = left[5], a12 = left[9], a13 = left[13];
		final float a20 = left[2], a21 = left[6], a22 = left[10], a23 = left[14];
		final float a30 = left[3], a31 = left[7], a32 = left[11], a33 = left[15];

		final float b00 = right[0], b01 = right[4], b02 = right[8], b03 = right[12];
		final float b10 = right[1], b11 = right[5], b12 = right[9], b13 = right[13];
		final float b20 = right[2], b21 = right[6], b22 = right[10], b23 = right[14];
		final float b30 = right[3], b31 = right[7], b32 = right[11], b33 = right[15];

		result[0] = a00*b00 + a01*b10 + a02*b20 + a03*b30;
		result[4] = a00*b01 + a01*b11 + a02*b21 + a03*b31;
		result[8] = a00*b02 + a01*b12 + a02*b22 + a03*b32;
		result[12] = a00*b03 + a01*b13 + a02*b23 + a03*b33;
		result[1] = a10*b00 + a11*b10 + a12*b20 + a13*b30;
		result[5] = a10*b01 + a11*b11 + a12*b21 + a13*b31;
		result[9] = a10*b02 + a11*b12 + a12*b22 + a13*b32;
		result[13] = a10*b03 + a11*b13 + a12*b23 + a13*b33;
		result[2] = a20*b00 + a21*b10 + a22*b20 + a23*b30;
		result[6] = a20*b01 + a21*b11 + a22*b21 + a23*b31;
		result[10] = a20*b02 + a21*b12 + a22*b22 + a23*b32;
		result[14] = a20*b03 + a21*b13 + a22*b23 + a23*b33;
		result[3] = a30*b00 + a31*b10 + a32*b20 + a33*b30;
		result[7] = a30*b01 + a31*b11 + a32*b21 + a33*b31;
		result[11] = a30*b02 + a31*b12 + a32*b22 + a33*b32;
		result[15] = a30*b03 + a31*b13 + a32*b23 + a33*b33;
	}
}

/*
 * Wraps a column-major 4x4 float matrix whose translation sits in elements 12 to 14, and edits it
 * in place through MatrixUtil. translate and lookAt overwrite parts of the array, while rotate,
 * multiply and scale combine with what is already there, so the order of calls changes the result.
 */
package com.telrozo.dungeondive;

class Matrix4
{
	float[] elements = new float[16];

	Matrix4()
	{
		MatrixUtil.loadIdentity( elements );
	}

	/**
	 * The values are copied one by one, so later edits to either matrix do not affect the other.
	 */
	Matrix4( Matrix4 p_matrix )
	{
		for ( int i = 0; i < 16; i++ )
		{
			elements[i] = p_matrix.elements[i];
		}
	}

	float get( int p_pos )
	{
		return elements[p_pos];
	}

	void setIdentity()
	{
		MatrixUtil.loadIdentity( elements );
	}

	/**
	 * Replaces the translation instead of adding to it; calling translate(1, 0, 0) twice still
	 * leaves x at 1.
	 */
	void translate( float p_x, float p_y, float p_z )
	{
		elements[12] = p_x;
		elements[13] = p_y;
		elements[14] = p_z;
	}

	/**
	 * p_angle is in degrees, so 90 becomes π/2 radians. The rotation is premultiplied (rs times
	 * elements), which also turns the translation column, so that column is saved first and
	 * written back after. The axis is used as given and gives a pure rotation only when it has
	 * unit length.
	 */
	void rotate( float p_x, float p_y, float p_z, float p_angle )
	{
		float[] vs = new float[4];
		float[] rs = new float[16];

		double radian = p_angle * 2 * Math.PI / 360;
		float c = (float)Math.cos( radian );
		float s = (float)Math.sin( radian );

		vs[0] = elements[12];
		vs[1] = elements[13];
		vs[2] = elements[14];

		MatrixUtil.loadIdentity( rs );
		rs[ 0] =     p_x * p_x * ( 1 - c ) + c;
		rs[ 1] =     p_x * p_y * ( 1 - c ) + p_z * s;
		rs[ 2] =     p_x * p_z * ( 1 - c ) - p_y * s;
		rs[ 3] =  0.0f;
		rs[ 4] =     p_x * p_y * ( 1 - c ) - p_z * s;
		rs[ 5] =     p_y * p_y * ( 1 - c ) + c;
		rs[ 6] =     p_y * p_z * ( 1 - c ) + p_x * s;
		rs[ 7] =  0.0f;
		rs[ 8] =     p_x * p_z * ( 1 - c ) + p_y * s;
		rs[ 9] =     p_y * p_z * ( 1 - c ) - s * p_x;
		rs[10] =     p_z * p_z * ( 1 - c ) + c;
		rs[11] =  0.0f;

		MatrixUtil.multiply( elements, elements, rs );

		elements[12] = vs[0];
		elements[13] = vs[1];
		elements[14] = vs[2];
	}

	/**
	 * Postmultiplies, so elements becomes elements times p_matrix.
	 */
	void multiply( Matrix4 p_matrix )
	{
		MatrixUtil.multiply( elements, p_matrix.elements, elements );
	}

	void lookAt( Vector3 p_from, Vector3 p_to, Vector3 p_up )
	{
		Vector3 forward = new Vector3();
		Vector3 side = new Vector3();
		Vector3 up = new Vector3();

		MatrixUtil.loadIdentity( elements );

		forward.x = p_to.x - p_from.x;
		forward.y = p_to.y - p_from.y;
		forward.z = p_to.z - p_from.z;
		forward.normalize();
		side.cross( forward, p_up );
		side.normalize();
		up.cross( side, forward );

		elements[ 8] = -forward.x;
		elements[ 9] = -forward.y;
		elements[10] = -forward.z;
		elements[ 0] = side.x;
		elements[ 1] = side.y;
		elements[ 2] = side.z;
		elements[ 4] = up.x;
		elements[ 5] = up.y;
		elements[ 6] = up.z;

		elements[12] = p_to.x;
		elements[13] = p_to.y;
		elements[14] = p_to.z;
	}

	/**
	 * Scales columns 0, 1 and 2 by x, y and z and zeroes the bottom entry of each; the translation
	 * column is left alone.
	 */
	void scale( float p_x, float p_y, float p_z )
	{
		elements[ 0] *= p_x;
		elements[ 1] *= p_x;
		elements[ 2] *= p_x;
		elements[ 3] = 0.0f;
		elements[ 4] *= p_y;
		elements[ 5] *= p_y;
		elements[ 6] *= p_y;
		elements[ 7] = 0.0f;
		elements[ 8] *= p_z;
		elements[ 9] *= p_z;
		elements[10] *= p_z;
		elements[11] = 0.0f;
	}
}

/*
 * Holds a mesh for OpenGL ES 1.1. setVertices and setNormals convert floats to 16.16 fixed point
 * in direct native-order buffers, and setIndices stores unsigned-byte triangle indices.
 * uploadBuffers then copies these into two GL buffer objects, so the setters must run first
 * because it reads their data and byte sizes. The array buffer is laid out as vertices, then
 * normals, then extra data.
 */
package com.telrozo.dungeondive;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

class VertexBuffer{

    IntBuffer vertexData;// 顶点数据（16.16定点数）
    IntBuffer extraData;// 其他数据
    ByteBuffer colorData;// 颜色数据
    IntBuffer normalData;// 法线数据（16.16定点数）
    int vertexSize;// 顶点数据字节大小
    int stride;
    int pointCount;
    int extraSize;// 其他数据字节大小
    int colorSize;// 颜色数据字节大小
    int normalSize;// 法线数据字节大小
    boolean loaded;
    SpriteImage texture;// 绘制用的图像
    int[] bufferIds;// 顶点缓冲区id
    float[] color;// 颜色数据
    boolean translucent;// drawn in a blended pass (color[0] > 1: additive) instead of the opaque one
    int texComponents;// texture coordinates per vertex (glTexCoordPointer size, normally 2)
    int texOffset;// byte offset of the texture coordinates in the vertex buffer
    int indexCount;// number of indices drawn (unsigned bytes)
    int indexOffset;// byte offset of the first index in the bound element buffer
    ByteBuffer indexData;// 索引数据

    VertexBuffer(){
        super();
        this.vertexData=null;
        this.extraData=null;
        this.colorData=null;
        this.normalData=null;
        this.vertexSize=0;
        this.extraSize=0;
        this.colorSize=0;
        this.normalSize=0;
        this.loaded=false;
        this.texture=null;
        this.bufferIds=null;
        // Color defaults to opaque white (1,1,1,1), so setColor is needed only to tint.
        this.color=new float[4];
        for(int i=0;i<4;i++){
            this.color[i]=1.0f;
        }
    }

    void setColor(float rF,float gF,float bF,float aF){
        this.color[0]=rF;
        this.color[1]=gF;
        this.color[2]=bF;
        this.color[3]=aF;
    }

    void uploadBuffers(GL11 gl){
        this.bufferIds=new int[2];
        gl.glGenBuffers(2,this.bufferIds,0);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,bufferIds[0]);
        // The full size is allocated first and then filled range by range. With 8 vertices of 3
        // ints each, vertexSize is 96 bytes and the normals start at offset 96.
        gl.glBufferData(GL11.GL_ARRAY_BUFFER,vertexSize+normalSize+extraSize,null,GL11.GL_STATIC_DRAW);
        
        gl.glBufferSubData(GL11.GL_ARRAY_BUFFER,0,vertexSize,this.vertexData);
        
        if(this.normalSize!=0)
            gl.glBufferSubData(GL11.GL_ARRAY_BUFFER,vertexSize,normalSize,this.normalData);
        
        if(extraSize!=0)
            gl.glBufferSubData(GL11.GL_ARRAY_BUFFER,vertexSize+normalSize,extraSize,this.extraData);
            
        // Unbinding both targets afterwards leaves no buffer bound, so later client-side array
        // calls are unaffected.
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,0);
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,bufferIds[1]);
        // The size is indexCount bytes because each index is one unsigned byte.
        gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,indexCount,this.indexData,GL11.GL_STATIC_DRAW);
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,0);
    }
    // 索引数据（三角形，无符号字节）
    void setIndices(byte[] src){
        // Byte data needs no byte order. position(0) rewinds after put so GL reads from the first
        // index.
        this.indexData=ByteBuffer.allocateDirect(src.length);
        this.indexData.put(src);
        this.indexData.position(0);
        this.indexCount=src.length;
        this.indexOffset=0;
    }

    void setNormals(float[] src){
        int length=src.length;
        int[] normals=new int[length]; 
        for(int i=0;i<length;i++){
            // In 16.16 fixed point, 1.0 becomes 65536 and -0.5 becomes -32768; fractions finer
            // than 1/65536 are truncated toward zero.
            normals[i]=(int)(65536*src[i]);
        }
        ByteBuffer byteBuffer=ByteBuffer.allocateDirect(normals.length*4);
        // Native byte order is required because GL reads the buffer's raw memory directly.
        byteBuffer.order(ByteOrder.nativeOrder());
        this.normalData=byteBuffer.asIntBuffer();
        this.normalData.put(normals);
        this.normalData.position(0);
        this.normalSize=src.length*4;
    }

    void setVertices(float[] src,byte[] src2){
        int length=src.length;
        int[] vertices=new int[length];
        for(int i=0;i<length;i++){
            vertices[i]=(int)(65536*src[i]);
        }
        ByteBuffer byteBuffer=ByteBuffer.allocateDirect(vertices.length*4);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.vertexData=byteBuffer.asIntBuffer();
        this.vertexData.put(vertices);
        this.vertexData.position(0);
        this.vertexSize=vertices.length*4;
        
        // The color bytes are stored as given, and colorSize is their count in bytes.
        this.colorData=ByteBuffer.allocateDirect(src2.length);
        this.colorData.put(src2);
        this.colorData.position(0);
        this.colorSize=src2.length;
    }
}
